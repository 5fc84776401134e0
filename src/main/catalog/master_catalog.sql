-- The global catalogue that ships with the app: tools/android_build.py runs this into the asset
-- master_catalog.db (Room opens it with createFromAsset). The table is the one SchemaCallback
-- creates for MasterCatalogDatabase at version 1; a few products for each category the browser
-- offers, named so that the category chips' search words (rice, chips, wine) find some.
PRAGMA user_version = 1;
CREATE TABLE IF NOT EXISTS `master_products` (`barcode` TEXT NOT NULL, `name` TEXT NOT NULL, `brand` TEXT NOT NULL, `category` TEXT NOT NULL, `measurement_unit` TEXT NOT NULL, `mrp` REAL NOT NULL, `imageUrl` TEXT, PRIMARY KEY(`barcode`));
INSERT INTO master_products VALUES
('8900000000011', 'Basmati Rice 1kg', 'Golden Field', 'Groceries', 'KG', 4.49, NULL),
('8900000000028', 'Brown Rice 1kg', 'Golden Field', 'Groceries', 'KG', 3.99, NULL),
('8900000000035', 'Red Lentils 1kg', 'Golden Field', 'Groceries', 'KG', 2.99, NULL),
('8900000000042', 'Rice Flour 500g', 'Millstone', 'Groceries', 'PACK', 1.89, NULL),
('8900000000059', 'Salted Potato Chips 150g', 'Crunchy', 'Snacks', 'PACK', 1.99, NULL),
('8900000000066', 'Almond Cookies 200g', 'Bake House', 'Snacks', 'PACK', 2.49, NULL),
('8900000000073', 'Banana Chips 200g', 'Crunchy', 'Snacks', 'PACK', 1.49, NULL),
('8900000000080', 'Tortilla Chips 200g', 'Crunchy', 'Snacks', 'PACK', 1.79, NULL),
('8900000000097', 'Orange Juice 1L', 'Fresh Grove', 'Beverages', 'UNIT', 2.99, NULL),
('8900000000103', 'Green Tea 25 bags', 'Leaf & Cup', 'Beverages', 'PACK', 3.49, NULL),
('8900000000110', 'Red Wine 750ml', 'Hillside', 'Beverages', 'UNIT', 9.99, NULL),
('8900000000127', 'White Wine 750ml', 'Hillside', 'Beverages', 'UNIT', 8.99, NULL),
('8900000000134', 'Neem Soap 100g', 'Herbal Care', 'Personal Care', 'UNIT', 0.89, NULL),
('8900000000141', 'Mint Toothpaste 150g', 'Bright Smile', 'Personal Care', 'UNIT', 2.29, NULL),
('8900000000158', 'Aloe Shampoo 200ml', 'Herbal Care', 'Personal Care', 'UNIT', 3.99, NULL),
('8900000000165', 'Hand Wash Refill 750ml', 'Pure Touch', 'Personal Care', 'UNIT', 2.79, NULL);
